#!/usr/bin/env bash
# Stand-in network for local runs and tests: starts the stub content server (stubs/server/ContentServer.java)
# on port 443, runs the given command, then stops the server and exits with the command's exit code.
# Usage, from the repo root: bash stubs/server/with-server.sh COMMAND...
set -u
cd "$(dirname "$0")/../.." || exit 1
[ $# -gt 0 ] || { echo "usage: bash stubs/server/with-server.sh COMMAND..." >&2; exit 2; }

NET=target/stub-net
PASS=changeit
# The certificate names every host that stubs/server/hosts sends to 127.0.0.1.
HOSTS=$(awk '$1 == "127.0.0.1" && $2 != "localhost" { print $2 }' stubs/server/hosts)
mkdir -p "$NET" target/stub-server

# One self-signed certificate for every host; the server's key store, and a trust store for the app's JVM.
if [ ! -f "$NET/keystore.p12" ]; then
  SAN=$(printf 'dns:%s,' $HOSTS)dns:localhost,ip:127.0.0.1
  rm -f "$NET/truststore.p12"
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=stub.example" \
    -ext "SAN=$SAN" -storetype PKCS12 -keystore "$NET/keystore.p12" -storepass "$PASS" -keypass "$PASS" || exit 1
fi
if [ ! -f "$NET/truststore.p12" ]; then
  keytool -exportcert -rfc -alias stub -keystore "$NET/keystore.p12" -storepass "$PASS" -file "$NET/cert.pem" || exit 1
  keytool -importcert -noprompt -alias stub -file "$NET/cert.pem" -storetype PKCS12 \
    -keystore "$NET/truststore.p12" -storepass "$PASS" || exit 1
fi

java stubs/server/ContentServer.java "$NET/keystore.p12" >target/stub-server/server.log 2>&1 &
SERVER_PID=$!
trap 'kill "$SERVER_PID" 2>/dev/null; wait "$SERVER_PID" 2>/dev/null' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

# Wait (up to 60 s) until something accepts connections on 443, as long as the server is alive.
for _ in $(seq 1 120); do
  kill -0 "$SERVER_PID" 2>/dev/null || { echo "stub server exited; see target/stub-server/server.log" >&2; cat target/stub-server/server.log >&2; exit 1; }
  (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
  sleep 0.5
done
(exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null || { echo "stub server did not start listening on 443" >&2; exit 1; }

"$@"
exit $?
