#!/bin/bash
# Builds this plug-in and the stand-in bundle of stubs/, assembles the Eclipse 4.30 IDE runtime from Maven Central
# (launch/bundles), writes its Equinox configuration and starts the IDE workbench on $DISPLAY.
# usage: launch/start.sh <workspace-folder> [extra eclipse args...]     env: MVN (default ./mvnw), JAVA (default java)
set -eu
HERE="$(cd "$(dirname "$0")" && pwd)"; TOP="$(dirname "$HERE")"
WS="$(realpath -m "${1:?usage: launch/start.sh <workspace-folder>}")"; shift
MVN="${MVN:-$TOP/mvnw}"; JAVA="${JAVA:-java}"
if [ "${SKIP_BUILD:-0}" != 1 ]; then
  (cd "$TOP" && "$MVN" -B -q install -DskipTests)
  [ -f "$TOP/stubs/pom.xml" ] && (cd "$TOP/stubs" && "$MVN" -B -q package)
  (cd "$HERE" && "$MVN" -B -q install)
fi
RUN="$HERE/run"; rm -rf "$RUN"; mkdir -p "$RUN/plugins"
cp "$TOP"/target/oracle.eclipse.tools.rest.ide-*.jar "$RUN/plugins/"
ls "$TOP"/stubs/target/*.jar >/dev/null 2>&1 && cp "$TOP"/stubs/target/*.jar "$RUN/plugins/"
"$JAVA" "$HERE/GenConfig.java" "$RUN/configuration" org.eclipse.ui.ide.workbench "$HERE/bundles" "$RUN/plugins"
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
# org.eclipse.equinox.launcher ends the JVM when the workbench is closed
exec "$JAVA" -Xmx1g -Dosgi.framework="file:$(ls "$HERE"/bundles/org.eclipse.osgi-*.jar | head -1)" \
  -jar "$(ls "$HERE"/bundles/org.eclipse.equinox.launcher-*.jar | head -1)" \
  -configuration "$RUN/configuration" -data "$WS" -application org.eclipse.ui.ide.workbench -consoleLog -nosplash "$@"
