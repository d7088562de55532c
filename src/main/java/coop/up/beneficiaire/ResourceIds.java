package coop.up.beneficiaire;

public abstract class ResourceIds {
    /**
     * Passed as the theme to SplashScreen.show in MainActivity.onCreate.
     */
    public static int themeResId = R.style.SplashScreenTheme;
}
