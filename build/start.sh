#!/usr/bin/env bash
# The app's start here: runs the panel stand-in on 127.0.0.1, then the app under Robolectric against
# it (src/test/java/.../AppRun.kt), which logs in as the panel's user and prints the main screen.
#   bash build/start.sh [email:password]
set -euo pipefail
cd "$(dirname "$0")/.."
LOGIN=${1:-demo@example.com:demo123}
PORT=${PORT:-18080}
python3 stubs/panel_server.py --port "$PORT" --user "$LOGIN" &
PANEL=$!
trap 'kill $PANEL' EXIT
sleep 1
mvn -B test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false -DquietTests=false -Dremote.config.primary="http://127.0.0.1:$PORT/config.json" -Dpanel.login="$LOGIN"
