#!/bin/sh
# The start (README): runs the server stand-in on the port given (default 8765) and the launcher
# StartApp against it; each screen's texts are printed and its screenshot saved to target/start/.
cd "$(dirname "$0")"
mkdir -p target
port=${1:-8765}
java stubs/server/Server.java "$port" > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in 1 2 3 4 5 6 7 8 9 10; do grep -q "server stand-in on" target/server.log && break; sleep 1; done
mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dstart.port="$port"
