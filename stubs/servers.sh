#!/bin/bash
# Starts the servers the app talks to, on this machine: the stand-in backend (stubs/backend)
# and Prosody (stubs/prosody). The app's host names point here through /etc/hosts.
# Each is started only when its port is closed, so running this twice is harmless.
cd "$(dirname "$0")/.."
grep -q 'barrage.example' /etc/hosts || \
	echo '127.0.0.1 barrage.example chat.example releases.example collector.example' >> /etc/hosts
mkdir -p target
up() { (exec 3<>/dev/tcp/127.0.0.1/$1) 2>/dev/null; }
wait_port() { for i in $(seq 100); do up $1 && return 0; sleep 0.1; done; echo "port $1 not up" >&2; return 1; }
if ! up 5000; then
	BACKEND_DIR=target/backend nohup python3 stubs/backend/server.py > target/backend.log 2>&1 < /dev/null &
	wait_port 5000 && wait_port 8888
fi
if ! up 5222; then
	rm -rf target/prosody && mkdir -p target/prosody
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=chat.example \
		-keyout target/prosody/chat.example.key -out target/prosody/chat.example.crt 2> /dev/null
	PROSODY_DIR="$PWD/target/prosody" nohup prosody --config stubs/prosody/prosody.cfg.lua -F > target/prosody.out 2>&1 < /dev/null &
	wait_port 5222
elif [ ! -f target/prosody/truststore.p12 ]; then
	mkdir -p target/prosody
	openssl s_client -connect 127.0.0.1:5222 -starttls xmpp -xmpphost chat.example < /dev/null 2> /dev/null \
		| openssl x509 -out target/prosody/chat.example.crt
fi
[ -f target/prosody/truststore.p12 ] || \
	keytool -importcert -noprompt -alias chat.example -file target/prosody/chat.example.crt \
		-keystore target/prosody/truststore.p12 -storetype PKCS12 -storepass changeit > /dev/null 2>&1
