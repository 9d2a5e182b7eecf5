#!/bin/sh
# Makes the key material that MerchantConfig.xml and the gateway stand-in use, in this folder
# (password 123456 everywhere):
#   ca.cer       CA certificate (Operation_CA2)
#   server.pfx   gateway key and certificate issued by the CA, for localhost (the stand-in's)
#   server.jks   JKS holding the gateway certificate under alias "server" (serverCerFile)
#   client.pfx   merchant key and certificate issued by the CA (clientCertFile); client.jks, the same as JKS
#   expired.pfx  key with a certificate issued by the CA that has expired
#   rogue.pfx    key with a self-signed certificate, not issued by the CA
set -e
cd "$(dirname "$0")"
P=123456
rm -f ca.p12 ca.cer server.pfx server.jks client.pfx client.jks expired.pfx rogue.pfx req.csr cert.cer
kt() { keytool "$@" -storepass $P -keypass $P >/dev/null 2>&1 || { echo "keytool $1 failed" >&2; return 1; }; }
kt -genkeypair -keystore ca.p12 -storetype PKCS12 -alias ca -keyalg RSA -keysize 2048 -dname "CN=Test Operation CA2" -ext bc:c -validity 3650
kt -exportcert -keystore ca.p12 -alias ca -rfc -file ca.cer
# issue NAME DNAME [gencert options]: key in NAME.pfx with a certificate issued by the CA
issue() {
	name=$1 dname=$2
	shift 2
	kt -genkeypair -keystore $name.pfx -storetype PKCS12 -alias $name -keyalg RSA -keysize 2048 -dname "$dname"
	kt -certreq -keystore $name.pfx -alias $name -file req.csr
	kt -gencert -keystore ca.p12 -alias ca -infile req.csr -outfile cert.cer -rfc "$@"
	kt -importcert -keystore $name.pfx -alias ca -file ca.cer -noprompt
	kt -importcert -keystore $name.pfx -alias $name -file cert.cer
	kt -delete -keystore $name.pfx -alias ca
}
issue server "CN=localhost" -validity 3650 -ext san=dns:localhost,ip:127.0.0.1
keytool -importcert -keystore server.jks -storetype JKS -storepass $P -alias server -file cert.cer -noprompt >/dev/null 2>&1
issue client "CN=754921084" -validity 3650
issue expired "CN=expired" -startdate 2001/01/01 -validity 30
kt -genkeypair -keystore rogue.pfx -storetype PKCS12 -alias rogue -keyalg RSA -keysize 2048 -dname "CN=localhost" -validity 3650
keytool -importkeystore -srckeystore client.pfx -srcstoretype PKCS12 -srcstorepass $P -destkeystore client.jks -deststoretype JKS -deststorepass $P >/dev/null 2>&1
rm -f req.csr cert.cer
