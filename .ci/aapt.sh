#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and runs Debian's aapt to make R and resources.ap_.
set -e
T="$1"; FW="$2"; B="$(cd "$(dirname "$0")/.." && pwd)"
cd "$T"
RES=(); PKGS=(); ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
for a in aar-files/*.aar; do
  n=$(basename "$a" .aar); d="aars/$n"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    dest=classes; case "$n" in androidx.test*) dest=test-classes;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest" -x "META-INF/*" || [ $? -eq 11 ]; fi
    done
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES+=(-S "$d/res")
  [ -d "$d/assets" ] && ASSETS+=(-A "$d/assets")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" -I "$FW" \
  -S "$B/src/main/res" "${RES[@]}" "${ASSETS[@]}" --extra-packages "$EXTRA" \
  -J generated-sources/r -F resources.ap_
