#!/usr/bin/env bash
# Starts the app: builds it, starts the PIN delivery server stand-in on 127.0.0.1 (port
# PIN_SERVER_PORT, 8089 unless set), then launches the app under Robolectric with the bridge
# example, which reads its calls from the file given as argument or from standard input.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PIN_SERVER_PORT:-8089}
mvn -q -B test-compile
CLASSPATH_FILE=target/runtime-classpath.txt
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$CLASSPATH_FILE" -Dmdep.includeScope=compile
java -cp "target/classes:$(cat "$CLASSPATH_FILE")" pindelivery.PinDeliveryServer "$PORT" > target/pin-server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null' EXIT
for _ in $(seq 50); do
  grep -q listening target/pin-server.log && break
  sleep 0.2
done
mvn -q -B exec:java -Dexec.mainClass=coop.up.beneficiaire.BridgeConsole -Dexec.classpathScope=test \
  -Dexec.args="${1:-}" -Drobolectric.usePreinstrumentedJars=false -Dbrilavio.emulatorHost=127.0.0.1
