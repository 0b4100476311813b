#!/usr/bin/env bash
# Starts or stops the Jabber server that the program and its tests talk to: ejabberd from
# Debian's packages (installed when missing), with its data under $EJABBERD_DIR, a plain listener
# on 127.0.0.1:5222, a TLS listener on 127.0.0.1:5223 (a self-signed certificate for localhost,
# and $EJABBERD_DIR/truststore.jks holding it for the client), and the accounts alice/secret and
# bob/secret2, each in the other's roster. Usage: server/ejabberd.sh start|stop. Both are safe to call twice.
set -eu
here=$(cd "$(dirname "$0")" && pwd)
dir=${EJABBERD_DIR:-/tmp/messenger-ejabberd}

ctl() {
	ejabberdctl -f "$dir/ejabberd.yml" -c "$dir/ejabberdctl.cfg" -s "$dir/db" -l "$dir/log" "$@"
}

running() {
	[ -f "$dir/ejabberd.pid" ] && kill -0 "$(cat "$dir/ejabberd.pid")" 2>/dev/null
}

start() {
	if ! command -v ejabberdctl >/dev/null; then
		apt-get update -q
		DEBIAN_FRONTEND=noninteractive apt-get install -y -q ejabberd
	fi
	if running; then
		echo "ejabberd already running"
		return
	fi
	install -d -o ejabberd -g ejabberd "$dir" "$dir/db" "$dir/log"
	sed "s|@DIR@|$dir|" "$here/ejabberd.yml" > "$dir/ejabberd.yml"
	printf 'ERLANG_NODE=ejabberd@localhost\nEJABBERD_PID_PATH=%s/ejabberd.pid\n' "$dir" > "$dir/ejabberdctl.cfg"
	if [ ! -f "$dir/localhost.pem" ]; then
		openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
			-addext subjectAltName=DNS:localhost -keyout "$dir/key.pem" -out "$dir/cert.pem" 2>/dev/null
		cat "$dir/cert.pem" "$dir/key.pem" > "$dir/localhost.pem"
		rm -f "$dir/truststore.jks"
	fi
	# JKS, so that the client reads the certificate without a store password.
	[ -f "$dir/truststore.jks" ] || keytool -importcert -noprompt -alias localhost -file "$dir/cert.pem" \
		-keystore "$dir/truststore.jks" -storetype JKS -storepass changeit >/dev/null 2>&1
	chown -R ejabberd:ejabberd "$dir"
	ctl start
	ctl started
	ctl register alice localhost secret >/dev/null 2>&1 || true
	ctl register bob localhost secret2 >/dev/null 2>&1 || true
	ctl add_rosteritem alice localhost bob localhost bob Friends both >/dev/null
	ctl add_rosteritem bob localhost alice localhost alice Friends both >/dev/null
	for i in $(seq 1 50); do
		(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && break
		sleep 0.2
	done
	echo "ejabberd running on 127.0.0.1:5222 (TLS on 5223), data in $dir"
}

stop() {
	if running; then
		ctl stop >/dev/null
		ctl stopped >/dev/null 2>&1 || true
	fi
	echo "ejabberd stopped"
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
