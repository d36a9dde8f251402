#!/bin/sh
# Development aid: runs Maven in a private copy of the tree (/tmp/build-$NAME), so that several
# people can build at once. Usage: NAME=me tools/try.sh [maven args, default: -q test]
cd "$(dirname "$0")/.."
d=/tmp/build-${NAME:-$USER}
mkdir -p "$d"
rsync -a --delete --exclude target --exclude .git ./ "$d"/
# Test runs take turns: the stand-in server has one fixed port.
cd "$d" && if [ $# = 0 ]; then flock /tmp/stubserver.lock mvn -q -o test; else flock /tmp/stubserver.lock mvn -o "$@"; fi
rc=$?
[ -f /tmp/team/NEWS.md ] && cat /tmp/team/NEWS.md >&2
exit $rc
