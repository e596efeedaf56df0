#!/usr/bin/env bash
# Starts the app here: the push broker (mosquitto, stubs/mosquitto.conf), then StartActivity under Robolectric with
# the server stand-in (started in-process), following the app to each screen it opens (screenshots: target/screens/).
# Extra arguments go to Maven, e.g. -Dlogin=13800000001:123456 to start as a driver who logged in before.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null; then
  mosquitto -c stubs/mosquitto.conf -d
  for i in $(seq 1 50); do (exec 3<>/dev/tcp/127.0.0.1/1883) 2>/dev/null && break; sleep 0.2; done
fi
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@" 2>&1 | grep -E '^SCREEN|ERROR|FAIL'
