#!/usr/bin/env bash
# Starts the stand-in server and MicroEmulator's window with the MIDlet (needs a display;
# under Xvfb: Xvfb :99 & DISPLAY=:99 ./run-app.sh). App data stays under target/app-home.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
exec java -Duser.home="$PWD/target/app-home" -cp "target/classes:$(cat target/classpath.txt)" \
  stubserver.Start "$@"
