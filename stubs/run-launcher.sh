#!/usr/bin/env bash
# Lays out a root directory (lib/ holding a jar of the stand-in application, schemas/) and a
# data directory (conf/) in a temporary folder, then starts UcaLauncher on them.
# Run from the project root after the build: bash stubs/run-launcher.sh
set -eu
cd "$(dirname "$0")/.."
layout=$(mktemp -d)
trap 'rm -rf "$layout"' EXIT
mkdir -p "$layout/root/lib" "$layout/root/schemas" "$layout/data/conf" "$layout/classes"
javac -d "$layout/classes" -cp target/classes stubs/StandInApplication.java
jar cf "$layout/root/lib/standin.jar" -C "$layout/classes" .
java -Duca.expert.home="$layout/root" -Duca.expert.data="$layout/data" \
    -cp "target/classes:target/lib/*" com.hp.uca.common.launch.UcaLauncher stubs.StandInApplication
