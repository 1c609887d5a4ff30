#!/usr/bin/env bash
# The compilers' source tree: links to every .java/.kt file of src/main/java and stubs/, less the
# files named in src/build/out-of-build.txt (one path a line, from the project's top; # comments).
# Usage: link-sources.sh PROJECT_DIR OUT_DIR [LIST] (LIST: another list file, e.g. to compile the whole tree)
set -euo pipefail
top=$1 out=$2
list=${3:-$top/src/build/out-of-build.txt}
rm -rf "$out"; mkdir -p "$out"
declare -A skip=()
if [ -f "$list" ]; then
  while IFS= read -r line; do
    line=${line%%#*}; line=${line//[[:space:]]/}
    [ -n "$line" ] && skip[$line]=1
  done < "$list"
fi
cd "$top"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  while IFS= read -r f; do
    [ -n "${skip[$f]:-}" ] && continue
    rel=${f#"$root"/}
    mkdir -p "$out/$(dirname "$rel")"
    ln -sf "$top/$f" "$out/$rel"
  done < <(find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort)
done
