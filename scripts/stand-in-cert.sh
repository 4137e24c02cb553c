#!/usr/bin/env bash
# Makes the stand-in server's key pair for the hosts in stubs/hosts, and a trust store holding
# its certificate for the app's HTTPS calls. Kept between builds.
set -euo pipefail
cd "$(dirname "$0")/.."
D=target/standin
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
san=$(grep -v '^#' stubs/hosts | tr ' ' '\n' | grep -v '^127' | grep . | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in" \
  -ext "SAN=$san" -keystore "$D/keystore.p12" -storetype PKCS12 -storepass standin -keypass standin
keytool -exportcert -alias standin -keystore "$D/keystore.p12" -storepass standin -file "$D/standin.cer"
keytool -importcert -noprompt -alias standin -file "$D/standin.cer" -keystore "$D/truststore.p12" -storetype PKCS12 -storepass standin
