#!/usr/bin/env bash
# Build step (process-sources): puts each unpacked AAR's classes on the class path and makes the
# R classes and the resource package with Debian's aapt, then tells Robolectric where they are.
# Arguments: the build folder, and the packages whose R class the code imports (colon-separated).
set -euo pipefail
B=$(mkdir -p "$1" && cd "$1" && pwd); PKGS=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/classes" "$B/generated-sources/r" "$B/res-out" "$B/aars"
res_args=()
for d in "$B"/aars/*/; do [ -e "$B/aar-files/$(basename "$d").aar" ] || rm -rf "$d"; done
for f in "$B"/aar-files/*.aar; do
  [ -e "$f" ] || continue
  d="$B/aars/$(basename "$f" .aar)"
  [ -d "$d" ] && [ "$d" -nt "$f" ] || { rm -rf "$d"; unzip -qo "$f" -d "$d"; }
done
for aar in "$B"/aars/*/; do
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$B/classes" -x 'META-INF/*'
  for lib in "$aar"/libs/*.jar; do [ -f "$lib" ] && unzip -qo "$lib" -d "$B/classes" -x 'META-INF/*'; done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # aapt 1 knows ids declared as <item type="id">, not the <id> tag of newer AARs (lifecycle 2.3, savedstate 1.1)
    grep -rl '<id name=' "$aar/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    res_args+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS="$PKGS:$pkg"
  fi
done
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
rm -rf "$B/generated-sources/r"; mkdir -p "$B/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" -S "$ROOT/src/main/res" "${res_args[@]}" \
  "${assets[@]}" -I "$FRAMEWORK" --extra-packages "$PKGS" \
  -J "$B/generated-sources/r" -F "$B/res-out/resources.ap_"
mkdir -p "$B/classes/com/android/tools"
cat > "$B/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/res-out/resources.ap_
android_merged_assets=$ROOT/src/main/assets
PROPS
