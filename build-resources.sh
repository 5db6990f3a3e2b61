#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and builds R and the resource table with Debian's
# aapt (../shared/BUILD-NOTES.md). Run by Maven in generate-sources with the build directory.
set -e -o pipefail
cd "$(dirname "$0")"
T=$(realpath -m "${1:-target}")
X=$T/aar-x
rm -rf "$X" "$T/generated-sources/r"
mkdir -p "$X" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/main/*.aar; do
  d=$X/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/classes"
  for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  if [ -d "$d/res" ]; then
    res_args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
      packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
  fi
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  d=$X/test-$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$T/test-classes"
done

# aapt 10 knows API 29 only.
find "$X" -path '*/res/*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
  -e '/name="android:(lStar|clipToOutline)"/d'
{ grep -rlE '@android:[a-z]+/system_' "$X" --include='*.xml' || true; } | grep -E '/res/[^/]*-v3[0-9][^/]*/' | xargs -r rm -f

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

core_r=$T/generated-sources/r/androidx/core/R.java
sed -i -E 's|^(\s*)public static (final )?int ColorStateListItem_lStar\s*=\s*([^;]+);|&\n\1public static \2int ColorStateListItem_android_lStar=\3;|' "$core_r"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.talrovio.volleyform
CONF
