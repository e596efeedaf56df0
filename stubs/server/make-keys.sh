#!/bin/sh
# Stand-in for the ride-hailing backend (not available): regenerates its TLS keys with the JDK's keytool.
#   server.p12  key + self-signed certificate (CN=ride-api.example, SAN for the three host names and 127.0.0.1),
#               loaded by StubServer from the seed file's directory
#   trust.p12   that certificate alone, for the app's JVM:
#               -Djavax.net.ssl.trustStore=stubs/server/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit
# Both stores use the password "changeit". The certificate runs from 2020-01-01 for 30 years, so a machine clock
# anywhere in that span accepts it. PBE/MAC iteration counts of 1 (a test key): the stores load in milliseconds.
set -e
cd "$(dirname "$0")"
FAST="-J-Dkeystore.pkcs12.keyPbeIterationCount=1 -J-Dkeystore.pkcs12.certPbeIterationCount=1 -J-Dkeystore.pkcs12.macIterationCount=1"
rm -f server.p12 trust.p12 server.crt
keytool $FAST -genkeypair -alias server -keyalg RSA -keysize 2048 -startdate 2020/01/01 -validity 10950 \
	-dname CN=ride-api.example \
	-ext SAN=dns:ride-api.example,dns:app-server.example,dns:driver-portal.example,ip:127.0.0.1 \
	-storetype PKCS12 -keystore server.p12 -storepass changeit -keypass changeit
keytool -exportcert -alias server -keystore server.p12 -storepass changeit -file server.crt
keytool $FAST -importcert -noprompt -alias server -file server.crt -storetype PKCS12 -keystore trust.p12 -storepass changeit
rm -f server.crt
