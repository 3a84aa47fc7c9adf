#!/usr/bin/env bash
# Builds the app, starts the local content server (stubs/content_server.py) and starts the app from its launcher
# intent under Robolectric, printing what its screens show. NO_SERVER=1 leaves the server down (the splash then
# offers a retry); LINK=<market_scheme>://tab/<name> starts it as that link would.
set -euo pipefail
cd "$(dirname "$0")"
if [ -z "${NO_SERVER:-}" ]; then
  python3 stubs/content_server.py 8080 & server=$!
  trap 'kill $server' EXIT
fi
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dstart.link="${LINK:-}" \
  -DargLine="-Xmx3g -Drobolectric.usePreinstrumentedJars=false -Dstart.link=${LINK:-}" 2>&1 | grep -v "^\[INFO\]\|^WARNING" || true
