#!/bin/bash
# Puts each AAR's classes on the class paths and has Debian's aapt make R and the resource table.
# Called by Maven at generate-sources with the build directory.
set -euo pipefail
BD="$1"
cd "$(dirname "$0")"
mkdir -p "$BD/classes" "$BD/test-classes" "$BD/unpacked" "$BD/generated-sources/r" "$BD/aapt"
RES_ARGS=(-S src/main/res)
[ -d stubs/res ] && RES_ARGS+=(-S stubs/res)
PACKAGES=com.tencent.qcloud.tim.uikit
for scope in compile test; do
  [ -d "$BD/aars/$scope" ] || continue
  out="$BD/classes"; [ "$scope" = test ] && out="$BD/test-classes"
  while IFS= read -r aar; do
    dir="$BD/unpacked/$scope/${aar#"$BD/aars/$scope/"}"
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qo "$jar" -x "META-INF/*" -d "$out" || [ $? -eq 11 ]; }
      done
      touch "$dir/.done"
    fi
    if [ "$scope" = compile ]; then
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && PACKAGES="$PACKAGES:$pkg"
      if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then RES_ARGS+=(-S "$dir/res"); fi
    fi
  done < <(find "$BD/aars/$scope" -name '*.aar' | sort)
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${RES_ARGS[@]}" "${ASSETS[@]}" \
  --extra-packages "$PACKAGES" -J "$BD/generated-sources/r" -F "$BD/aapt/resources.ap_"
cp src/main/AndroidManifest.xml "$BD/aapt/AndroidManifest.xml"
