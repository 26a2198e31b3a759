#!/usr/bin/env bash
# Stand-in for the add-on repository, which this machine cannot reach.
# Builds the example add-on (source/) into addons/<path>-<version>.jar for each repository path of
# addons/addon-meta.yml and each version it names, then serves this folder on http://127.0.0.1:8765/ with
# Python's static file server (until Ctrl+C). Run `mvn -q compile` first; --build-only stops after the jars.
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
classes="$here/../../target/classes"
work="$(mktemp -d)"
trap 'rm -rf "$work"' EXIT

javac -nowarn -cp "$classes" -d "$work/classes" "$here/source/example/addon/ExampleAddon.java"
for path in peace-treaties outposts map-viewers enginehub admin-tools; do
    for version in 1.0.0 1.1.0 2.0.0; do
        printf 'name: %s\nmain: example.addon.ExampleAddon\nversion: %s\ndepend: [Kingdoms]\n' "$path" "$version" > "$work/classes/plugin.yml"
        jar cf "$here/addons/$path-$version.jar" -C "$work/classes" .
    done
done
echo "Built the add-on jars in $here/addons"

if [ "${1:-}" = "--build-only" ]; then exit 0; fi
exec python3 -m http.server 8765 --bind 127.0.0.1 --directory "$here"
