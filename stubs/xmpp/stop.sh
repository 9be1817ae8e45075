#!/bin/sh
# Stops the server started by start.sh in <workdir>, by its pid only.
# Usage: stubs/xmpp/stop.sh <workdir>
[ -f "$1/server.pid" ] || { echo "usage: $0 <workdir> (no server.pid there)" >&2; exit 2; }
pid=$(cat "$1/server.pid")
kill "$pid" 2>/dev/null
i=0
while kill -0 "$pid" 2>/dev/null && [ $i -lt 50 ]; do i=$((i + 1)); sleep 0.1; done
rm -f "$1/server.pid"
