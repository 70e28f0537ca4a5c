#!/usr/bin/env bash
# Compile Android resources with Debian's aapt2 (aapt v1 rejects the <id> tags in androidx AAR values):
#  - R.java for the manifest package plus every extra package (all AAR packages + our own module packages),
#    all with the same ids (--non-final-ids, like a library R),
#  - the resource apk (resources and assets) that Robolectric's binary resource mode loads, and test_config.properties pointing to it.
# usage: tools/aapt.sh <module basedir> <build dir> [extra:packages:colon:separated]
set -euo pipefail
BASE=$1; OUT=$2; EXTRA=${3:-}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
LIST=$ROOT/android-deps/target/aar-res.txt   # written by tools/android_deps.py: "<package>\t<res dir>"
[ -f "$LIST" ] || { echo "missing $LIST: run tools/android_deps.py first" >&2; exit 1; }
C=$OUT/aapt2; rm -rf "$C" "$OUT/generated-sources/r"; mkdir -p "$C/aar" "$OUT/generated-sources/r" "$OUT/test-classes/com/android/tools" "$OUT/assets"
overlays=(); pkgs=(); n=0
while IFS=$'\t' read -r pkg dir; do
  [ -n "$pkg" ] || continue; n=$((n+1)); f=$C/aar/$(printf %03d $n).flata
  aapt2 compile --dir "$dir" -o "$f"; overlays+=(-R "$f"); pkgs+=("$pkg")
done < "$LIST"
aapt2 compile --dir "$BASE/src/main/res" -o "$C/app.flata"
[ -n "$EXTRA" ] && pkgs+=(${EXTRA//:/ })
# later -R overlays win: the app's own resources come last
ASSETS=$BASE/src/main/assets; [ -d "$ASSETS" ] || ASSETS=$OUT/assets
# the assets go into the resource apk too (uncompressed sounds), as an Android build packs them: AssetManager.openFd reads them there
aapt2 link --auto-add-overlay --non-final-ids -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  "${overlays[@]}" -R "$C/app.flata" -A "$ASSETS" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  --java "$OUT/generated-sources/r" -o "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<EOP
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$ASSETS
android_resource_apk=$OUT/resources.ap_
android_custom_package=com.fensaren.orderpin
EOP
echo "aapt2: $n AAR resource sets + app -> $(find "$OUT/generated-sources/r" -name R.java | wc -l) R.java, $OUT/resources.ap_"
