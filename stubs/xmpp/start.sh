#!/bin/bash
# Starts the app's XMPP server (Debian's prosody) on 127.0.0.1:5222 and prints its pid.
# Usage: stubs/xmpp/start.sh <workdir> [host]   (host: the XMPP domain, default 127.0.0.1)
set -e
[ -n "$1" ] || { echo "usage: $0 <workdir> [host]" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$1/data"
work=$(cd "$1" && pwd)
host=${2:-127.0.0.1}

if [ ! -f "$work/xmpp.crt" ]; then
	case "$host" in
		*[!0-9.]*) san="DNS:$host,IP:127.0.0.1,DNS:localhost" ;;
		*) san="IP:$host,IP:127.0.0.1,DNS:localhost" ;;
	esac
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$host" \
		-addext "subjectAltName=$san" -keyout "$work/xmpp.key" -out "$work/xmpp.crt" 2>/dev/null
fi
sed -e "s#@WORKDIR@#$work#g" -e "s#@HOST@#$host#g" -e "s#@PLUGINS@#$here#g" \
	"$here/prosody.cfg.lua" > "$work/prosody.cfg.lua"
chown -R prosody:prosody "$work"

# prosody refuses to run as root
setpriv --reuid=prosody --regid=prosody --init-groups prosody -F --config "$work/prosody.cfg.lua" \
	>"$work/stdout.log" 2>&1 &
pid=$!
echo "$pid" > "$work/server.pid"
i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
	i=$((i + 1))
	if [ $i -gt 100 ] || ! kill -0 "$pid" 2>/dev/null; then
		echo "prosody did not start; see $work/prosody.err and $work/stdout.log" >&2
		exit 1
	fi
	sleep 0.1
done
echo "$pid"
