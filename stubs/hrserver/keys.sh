#!/bin/sh
# Makes the stand-in HR server's self-signed key (server.p12, for the names in hosts) and the
# trust store that holds its certificate (trust.p12, for -Djavax.net.ssl.trustStore), both with
# password changeit, and server.cer (PEM, e.g. for curl --cacert), once: an existing key
# directory is kept, so parallel runs share one key.
# Usage: keys.sh <keys dir>   (keytool from $JAVA_HOME/bin when set)
set -e
dir=$1
[ -f "$dir/trust.p12" ] && exit 0
kt=keytool; [ -n "$JAVA_HOME" ] && kt="$JAVA_HOME/bin/keytool"
mkdir -p "$(dirname "$dir")"
tmp=$(mktemp -d "$dir.XXXXXX")
"$kt" -genkeypair -alias hrserver -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
  -keystore "$tmp/server.p12" -storepass changeit -keypass changeit -dname CN=www.primary-server.example \
  -ext SAN=dns:www.primary-server.example,dns:www.backup-server.example,dns:api.map.baidu.com,dns:localhost,ip:127.0.0.1
"$kt" -exportcert -rfc -alias hrserver -keystore "$tmp/server.p12" -storepass changeit -file "$tmp/server.cer"
"$kt" -importcert -noprompt -alias hrserver -file "$tmp/server.cer" -storetype PKCS12 \
  -keystore "$tmp/trust.p12" -storepass changeit
# Another run may have made the directory meanwhile: then its key stays.
mv -T "$tmp" "$dir" 2>/dev/null || rm -rf "$tmp"
