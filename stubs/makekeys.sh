#!/usr/bin/env bash
# Makes the key material for the stand-in message server and its clients, with keytool:
#   <home>/stubserver.p12  the server's key pair (CN=localhost) and the client certificates it trusts
#   <home>/lib/aimscerts   the client's trust store (JKS) holding the server's certificate
#   <home>/<user>.abc      for each user named: a key pair (CN=<user>) in PKCS12, protected by the
#                          user's password from users.properties; that user then logs in by certificate
# Usage: stubs/makekeys.sh <home> [user ...]
set -eu
home=$1
shift
users=$(dirname "$0")/users.properties
storepass=stubserver
keytool=keytool
[ -n "${JAVA_HOME:-}" ] && [ -x "$JAVA_HOME/bin/keytool" ] && keytool=$JAVA_HOME/bin/keytool
# PKCS12 stores in the older format: the client puts BouncyCastle ahead of the JDK's providers
# (SSL.initSSL), and its PBE and MAC algorithms do not read the JDK 17 default format.
keytool() { command "$keytool" -J-Dkeystore.pkcs12.legacy "$@"; }

mkdir -p "$home/lib"
rm -f "$home/stubserver.p12" "$home/lib/aimscerts" "$home"/*.cer
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext san=dns:localhost -keystore "$home/stubserver.p12" -storetype PKCS12 -storepass $storepass
keytool -exportcert -alias server -keystore "$home/stubserver.p12" -storepass $storepass -file "$home/server.cer"
keytool -importcert -noprompt -alias aims -file "$home/server.cer" -keystore "$home/lib/aimscerts" \
  -storetype JKS -storepass changeit 2>/dev/null

for user in "$@"; do
  password=$(sed -n "s/^$user\.password=//p" "$users")
  if [ -z "$password" ]; then
    echo "makekeys: no user $user in $users" >&2
    exit 1
  fi
  rm -f "$home/$user.abc"
  keytool -genkeypair -alias "$user" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$user" \
    -keystore "$home/$user.abc" -storetype PKCS12 -storepass "$password"
  keytool -exportcert -alias "$user" -keystore "$home/$user.abc" -storepass "$password" -file "$home/$user.cer"
  keytool -importcert -noprompt -alias "$user" -file "$home/$user.cer" -keystore "$home/stubserver.p12" \
    -storepass $storepass
done
echo "key material in $home"
