#!/usr/bin/env bash
# Unpacks the AAR libraries into target/classes, runs aapt over the app's and the AARs' resources
# (R classes into target/generated-sources/r, the resource table into target/resources.ap_) and
# writes the test config that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/generated-sources/r" "$T/classes/com/android/tools"
res_args=()
pkgs=com.netease.nim.uikit
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  if [ -f "$dir/classes.jar" ]; then
    (cd "$T/classes" && jar xf "$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
rm -rf "$T/classes/META-INF"
# test-only AARs (androidx.test, brought by Robolectric) go to the test classes alone
mkdir -p "$T/test-classes"
for aar in "$T"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar")
  [ -e "$T/aars/$name" ] && continue
  dir="$T/aar-x/test-${name%.aar}"
  mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar")
  [ -f "$dir/classes.jar" ] && (cd "$T/test-classes" && jar xf "$dir/classes.jar")
done
rm -rf "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$pkgs" -F "$T/resources.ap_"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.ellelor.findme
PROPS
