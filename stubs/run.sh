#!/usr/bin/env bash
# Runs a stand-in from stubs/ on the project's build (run `mvn -B test` first):
#   stubs/run.sh server <port> <home>   the stand-in message server, users from stubs/users.properties,
#                                       keys from <home> (made by stubs/makekeys.sh)
#   stubs/run.sh host <args>            the host example (see HostExample.java), with the stand-in
#                                       status library built and on java.library.path
set -eu
top=$(cd "$(dirname "$0")/.." && pwd)
cd "$top"
if [ ! -f target/cp.txt ]; then
  mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
fi
cp=$top/target/classes:$top/target/test-classes:$(cat target/cp.txt)
cd - >/dev/null
case "$1" in
  server)
    exec java -cp "$cp" nl.velretra.aims.stub.MessageServer "$2" "$top/stubs/users.properties" "$3" ;;
  host)
    shift
    java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
    if [ ! -f "$top/target/libdialogstatus.so" ]; then
      gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
        -o "$top/target/libdialogstatus.so" "$top/stubs/dialogstatus.c"
    fi
    exec java -Djava.library.path="$top/target" -cp "$cp" nl.velretra.aims.stub.HostExample "$@" ;;
esac
echo "usage: stubs/run.sh server <port> <home> | host <args>" >&2
exit 2
