#!/bin/bash
# Builds the plug-in and the stand-in bundle of stubs/, then runs the tests in OSGi with the IDE workbench
# (tycho-surefire, UI harness), under xvfb-run when there is no display.
set -eu
cd "$(dirname "$0")"
./mvnw -B -q -N -f launch/pom.xml install   # the parent POM, which the installed plug-in's POM names
./mvnw -B -q install -DskipTests
(cd stubs && ../mvnw -B -q package)   # built against the installed plug-in; tests install it at run time
if [ -n "${DISPLAY:-}" ]; then ./mvnw -B verify "$@"; else xvfb-run -a -s "-screen 0 1600x1000x24" ./mvnw -B verify "$@"; fi
