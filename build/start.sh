#!/usr/bin/env bash
# Starts the app as its launcher icon would: builds it, starts the stand-in server and the stand-in
# printer on this machine, runs the app under Robolectric (host: src/test/.../host/AppStart.java) and
# writes a picture of each screen it reaches under target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
java stubs/server/ServerStandIn.java 8088 stubs/server/data & server=$!
java -cp target/classes -Dprinter.port=9100 -Dprinter.out=target/printed stub.printer.PrinterStandIn & printer=$!
trap 'kill $server $printer' EXIT
sleep 3
mvn -q -B surefire:test -Dtest=AppStart -Dprinter.port=9100
ls target/screens
