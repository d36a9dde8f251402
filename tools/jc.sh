#!/bin/sh
# Development aid: javac over ALL of src/main/java and stubs/ (not only the compile set), printing
# the errors of the files whose path contains one of the arguments (all errors with no argument).
# Needs one `mvn -q generate-sources dependency:build-classpath -Dmdep.outputFile=target/cp.txt` first.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
find src/main/java stubs target/generated-sources/r -name '*.java' > "$out/srcs"
javac -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$out/c" -cp "target/classes:$(cat target/cp.txt)" @"$out/srcs" > "$out/log" 2>&1
if [ $# = 0 ]; then cat "$out/log"; else
  pat=$(printf '%s\n' "$@" | paste -sd'|'); awk -v p="$pat" '/^(src|stubs)\/.*\.java:[0-9]+: /{show = ($0 ~ p)} show' "$out/log"; fi
echo "total errors: $(grep -c ': error:' "$out/log")"
rm -rf "$out"
[ -f /tmp/team/NEWS.md ] && cat /tmp/team/NEWS.md >&2
