#!/usr/bin/env bash
# Puts the AARs' classes on the class path (target/classes) and makes R and the resource package with aapt:
# R for the app (com.obmerex.nmdirect) and for each library whose classes read their own R.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"
work="$target/aar-unpacked"
gen="$target/generated-sources/r"
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 reads neither the short <id name="x"/> form (lifecycle-runtime 2.3) nor framework
    # attributes newer than framework-res (API 29): android:lStar (API 31, core 1.9) is taken out
    # here and put back into the generated R classes below.
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$gen" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" -A "$root/src/main/assets" \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$target/resources.ap_"

# android:lStar (id 0x01010647 from API 31 on) back into the ColorStateListItem styleable of every
# R that has it: its id into the sorted array and the field ColorStateListItem_android_lStar, which
# core's ColorStateListInflaterCompat reads; the indices after it move up by one.
put_back_attr() { # styleable attr id file
  awk -v styleable="$1" -v attr="$2" -v id="$3" '
    function flush(   n, i, j, out, ids) {
      n = split(buf, ids, /[ ,\t]+/); out = ""; at = -1; j = 0
      for (i = 1; i <= n; i++) {
        if (ids[i] == "") continue
        if (at < 0 && ids[i] "" > id "") { out = out (j ? ", " : "") id; at = j++ }
        out = out (j ? ", " : "") ids[i]; j++
      }
      if (at < 0) { out = out (j ? ", " : "") id; at = j }
      print indent out; print close_line
      print "        public static final int " styleable "_android_" attr " = " at ";"
    }
    BEGIN { at = -1 }
    inarr && /};/ { inarr = 0; close_line = $0; flush(); next }
    inarr { buf = buf " " $0; if (indent == "") { match($0, /^[ \t]*/); indent = substr($0, 1, RLENGTH) }; next }
    $0 ~ ("int\\[\\] " styleable " = [{]") { print; inarr = 1; buf = ""; indent = ""; next }
    at >= 0 && match($0, ("int " styleable "_[A-Za-z_]+ = [0-9]+;")) {
      split(substr($0, RSTART, RLENGTH), p, " = ")
      if (p[2] + 0 >= at) sub(/= [0-9]+;/, "= " (p[2] + 1) ";")
    }
    { print }' "$4" > "$4.tmp" && mv "$4.tmp" "$4"
}
grep -rl --include=R.java 'int\[\] ColorStateListItem = ' "$gen" | while read -r r; do
  grep -q 'ColorStateListItem_android_lStar' "$r" || put_back_attr ColorStateListItem lStar 0x01010647 "$r"
done

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_resources=$root/src/main/res
android_merged_assets=$root/src/main/assets
android_custom_package=com.obmerex.nmdirect
android_resource_apk=$target/resources.ap_
PROPS
