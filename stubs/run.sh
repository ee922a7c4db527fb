#!/bin/sh
# Starts the stand-in for the thermostat cloud server (development and tests) on 127.0.0.1.
# Usage, from the project root: sh stubs/run.sh [port]   (default 8080)
# System properties may be passed in JAVA_OPTS, e.g. JAVA_OPTS=-Dcloud.holdMillis=5000
set -e
cd "$(dirname "$0")/.."
GSON=${GSON:-$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar}
OUT=${TMPDIR:-/tmp}/cloud-stand-in
mkdir -p "$OUT"
javac -d "$OUT" -cp "$GSON" stubs/cloud/*.java
exec java $JAVA_OPTS -cp "$OUT:$GSON" cloud.CloudServer "${1:-8080}"
