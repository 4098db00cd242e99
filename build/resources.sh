#!/bin/bash
# Packages the Android side for Robolectric: the merged assets (with mcity.db made from the committed SQL),
# the resource apk made by Debian's aapt, and a check that aapt's ids equal the committed R classes.
# Usage: build/resources.sh <out dir> <framework-res.apk>
set -euo pipefail
out=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$out"
mkdir -p "$out/assets" "$out/gen"
if [ -d "$root/src/main/assets" ]; then cp -r "$root/src/main/assets/." "$out/assets/"; fi
if [ -f "$root/src/main/sql/mcity.sql" ]; then sqlite3 "$out/assets/mcity.db" < "$root/src/main/sql/mcity.sql"; fi
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" -A "$out/assets" \
    -I "$framework" -J "$out/gen" -F "$out/resources.ap_" --extra-packages com.melverio.api.promptclient
for p in game/miraclecity api/promptclient; do
  if ! diff <(grep -v '^ *$\|^/\*\|^ \*' "$out/gen/com/melverio/$p/R.java" | sed 's/^ *//' | sort) \
            <(grep -v '^ *$' "$root/src/main/java/com/melverio/$p/R.java" | sed 's/^ *//' | sort) >&2; then
    echo "aapt's resource ids differ from src/main/java/com/melverio/$p/R.java" >&2
    exit 1
  fi
done
