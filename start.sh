#!/usr/bin/env bash
# Builds the app, starts the local content server (stubs/content_server.py) and starts the app from its launcher
# intent under Robolectric, printing what its screens show. NO_SERVER=1 leaves the server down (the splash then
# offers a retry); LINK=<market_scheme>://tab/<name> starts it as that link would; PORT=<n> runs the server on another
# port than the mock endpoints' 8080 and has the app reach it as its HTTP proxy; TAPS=<text>,<text> taps what
# shows each text in turn (<back> presses back, <jobs> runs the scheduled jobs), printing the screen after each; BROWSER=<url> starts the in-app
# browser for that page instead.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8080}
jvm="-Dstart.link=${LINK:-} \"-Dstart.taps=${TAPS:-}\" -Dstart.browser=${BROWSER:-}"
if [ "$port" != 8080 ]; then
  jvm="$jvm -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port -Dhttp.nonProxyHosts="
fi
if [ -z "${NO_SERVER:-}" ]; then
  python3 stubs/content_server.py "$port" & server=$!
  trap 'kill $server' EXIT
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.args="$jvm" 2>&1 \
  | { grep -v "^\[INFO\]\|^WARNING\|^\[Robolectric\] WARN" || true; }
