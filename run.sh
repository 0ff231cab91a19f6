#!/usr/bin/env bash
# Runs the app under Robolectric (src/test/java/com/ixvovio/RunApp.kt) against the backend stand-in.
python3 stubs/server.py &
trap "kill $!" EXIT
mvn -B -q test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
