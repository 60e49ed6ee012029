#!/bin/bash
# Does the Android build steps that Maven has no plugin for: unpacks the AAR libraries that
# dependency:copy-dependencies put in target/aars, patches the three resource forms that Debian's
# aapt (v1) rejects, merges the AARs' classes into target/aar-classes.jar, makes R for the app and
# every library package with aapt, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${1:-target}"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf $T/aar $T/aar-merge $T/generated-sources/aapt
mkdir -p $T/aar $T/aar-merge $T/generated-sources/aapt $T/test-config/com/android/tools
packages=()
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d" && unzip -q -o "$f" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $T/aar-merge
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/aar-merge; done
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
find $T/aar-merge/META-INF -type f ! -name '*.kotlin_module' -delete
(cd $T/aar-merge && jar cf ../aar-classes.jar .)

res_args=(-S "${APP_RES:-src/main/res}")
for r in $T/aar/*/res; do res_args+=(-S "$r"); done
asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${asset_args[@]}" \
  -I $FRAMEWORK --extra-packages "$extra" -J $T/generated-sources/aapt -F $T/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.evnovo.jxih
PROPS
