#!/bin/sh
# Unpacks the classes.jar of each AAR in $1 into the class folder $2 (Maven puts no AAR on a class
# path). AARs whose file name matches $3 (a shell pattern) are skipped.
set -e
mkdir -p "$2"
jar=$(mktemp)
for a in "$1"/*.aar; do
  [ -f "$a" ] || continue
  case "$a" in ${3:-/none/}) continue;; esac
  unzip -p "$a" classes.jar > "$jar" 2>/dev/null || continue
  (cd "$2" && unzip -qo "$jar" -x 'META-INF/*') || [ $? = 11 ]
done
rm -f "$jar"
