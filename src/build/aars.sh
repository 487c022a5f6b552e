#!/bin/sh
# Unpacks the AAR dependencies (copied to target/aar-deps by maven-dependency-plugin) into target/classes,
# then has Debian's aapt make R for the app and every library with resources, and the resource file Robolectric loads.
set -e
cd "$(dirname "$0")/../.."
rm -rf target/classes target/aars target/generated-sources/r
mkdir -p target/classes target/aars target/generated-sources/r
res=""; pkgs=""
for aar in target/aar-deps/*.aar; do
  d=target/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d target/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d target/classes; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 does not know aapt2's <id name="x"/> form
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res="$res -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$p" ] && pkgs="$pkgs:$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res -A src/main/assets \
  --extra-packages "${pkgs#:}" -J target/generated-sources/r -F target/resources.ap_
