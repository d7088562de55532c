/*
 * Stand-in for the encrypted-preferences library's master key, which is not served here. The real
 * key lives in the Android key store; this one is an AES256-GCM Tink keyset kept in the app's
 * private storage (the private preferences file "crypto_master_key").
 */
package androidx.security.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.security.GeneralSecurityException;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.InsecureSecretKeyAccess;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.KeysetHandle;
import com.google.crypto.tink.RegistryConfiguration;
import com.google.crypto.tink.TinkJsonProtoKeysetFormat;
import com.google.crypto.tink.aead.AeadConfig;

public final class MasterKey {

    public enum KeyScheme {
        AES256_GCM
    }

    private static final String KEY_FILE = "crypto_master_key";
    private static final String KEY_NAME = "keyset";

    private final Aead aead;

    private MasterKey(Aead aead) {
        this.aead = aead;
    }

    Aead getAead() {
        return aead;
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setKeyScheme(KeyScheme keyScheme) {
            return this;
        }

        public MasterKey build() throws GeneralSecurityException, IOException {
            AeadConfig.register();
            SharedPreferences store = context.getSharedPreferences(KEY_FILE, Context.MODE_PRIVATE);
            String keyset = store.getString(KEY_NAME, null);
            KeysetHandle handle;
            if (keyset == null) {
                handle = KeysetHandle.generateNew(KeyTemplates.get("AES256_GCM"));
                store.edit().putString(KEY_NAME, TinkJsonProtoKeysetFormat.serializeKeyset(handle, InsecureSecretKeyAccess.get())).commit();
            } else {
                handle = TinkJsonProtoKeysetFormat.parseKeyset(keyset, InsecureSecretKeyAccess.get());
            }
            return new MasterKey(handle.getPrimitive(RegistryConfiguration.get(), Aead.class));
        }
    }
}
