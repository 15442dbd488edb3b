#!/bin/bash
# The start command: builds the app, then runs the backend stand-in and the launcher activity under
# Robolectric, reading one action a line from standard input (see README).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test.classpath </dev/null >&2
exec java -Dbuddyfit.update="${BUDDYFIT_UPDATE:-}" -Drobolectric.usePreinstrumentedJars=false -Xmx2g --add-opens java.base/java.io=ALL-UNNAMED \
  -cp "target/test-classes:target/classes:$(cat target/test.classpath)" it.bradatix.buddyfit.start.Start
