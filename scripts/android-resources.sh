#!/usr/bin/env bash
# Called by the build (pom.xml, generate-sources) from target/: unpacks every AAR, puts its classes
# on the main or test class path, and lets Debian's aapt make R for the app, the framework and each
# AAR package, plus the resource table that Robolectric loads (test_config.properties).
set -e
basedir=$1
framework_res=$2
rm -rf aar generated-sources/r
mkdir -p aar classes test-classes/com/android/tools generated-sources/r
for f in aars/*.aar test-aars/*.aar; do
  n=$(basename "$f" .aar)
  [ -d "aar/$n" ] && continue
  mkdir "aar/$n"
  unzip -qo "$f" -d "aar/$n"
  out=classes
  [ "$(dirname "$f")" = test-aars ] && out=test-classes
  for j in "aar/$n/classes.jar" aar/"$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
done
res=()
for d in aar/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$basedir/src/main/AndroidManifest.xml" -S "$basedir/src/main/res" "${res[@]}" \
  -I "$framework_res" --extra-packages "$pkgs:net.milabex.smallappframework" -J generated-sources/r -F app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n' \
  "$PWD/app.ap_" "$basedir/src/main/AndroidManifest.xml" "$basedir/src/main/assets" net.milabex.smallapp.smallwidget \
  > test-classes/com/android/tools/test_config.properties
