#!/usr/bin/env bash
# The gap list: compile everything under src/main/java, nothing left out, and print the compiler's errors
# (file:line: message), then a count per file. Usage: tools/gaps.sh [extra mvn args]
set -uo pipefail
cd "$(dirname "$0")/.."
mvn -B -q "$@" compile -Dbuild.excludes="$PWD/tools/nothing.txt" > /tmp/gaps.log 2>&1
grep -E '^\[ERROR\] (file:|/)' /tmp/gaps.log | sed -E 's#^\[ERROR\] (file://)?'"$PWD"'/target/staged-src/java/##' | sort -u | tee /tmp/gaps.txt
echo "errors: $(wc -l < /tmp/gaps.txt) in $(sed -E 's/[:\[].*//' /tmp/gaps.txt | sort -u | wc -l) files"
