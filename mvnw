#!/bin/bash
# Runs Maven 3.9.9 (Tycho 4 needs Maven 3.9+). The first run gets it through the machine's own Maven
# (artifact org.apache.maven:apache-maven:3.9.9:tar.gz:bin from the configured repository) into .tools/.
set -e
D="$(cd "$(dirname "$0")" && pwd)/.tools"
M="$D/apache-maven-3.9.9/bin/mvn"
if [ ! -x "$M" ]; then
  mkdir -p "$D"
  (cd "$D" && mvn -B -q dependency:copy -Dartifact=org.apache.maven:apache-maven:3.9.9:tar.gz:bin -DoutputDirectory="$D" \
    && tar xzf apache-maven-3.9.9-bin.tar.gz && rm apache-maven-3.9.9-bin.tar.gz)
fi
exec "$M" "$@"
