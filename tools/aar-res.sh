#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project folder,
# after maven-dependency-plugin has listed every AAR dependency in target/aars.txt
# (class path order: direct dependencies first, so their resources win).
#  1. unpacks each AAR to target/aar/N/; its classes.jar and libs/*.jar are unzipped
#     into target/classes, which Maven puts on both the compile and the test class path;
#  2. aapt (v1) over src/main/res (first: it wins) plus each AAR's res/ (but the support library's) -> R.java for
#     the manifest package, the extra packages given and each AAR package that has
#     symbols (all with the same ids), and target/resources.ap_ (compiled resources,
#     manifest, src/main/assets);
#  3. writes com/android/tools/test_config.properties, which Robolectric reads from
#     the test class path.
# Usage: tools/aar-res.sh TARGET_DIR FRAMEWORK_RES_APK EXTRA_PACKAGES (colon-separated)
set -euo pipefail

target=$1
framework_res=$2
packages=$3
manifest=$PWD/src/main/AndroidManifest.xml
assets=$PWD/src/main/assets
apk=$target/resources.ap_
gen=$target/generated-sources/r

package_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$target/classes" "$gen"
res_args=(-S "$PWD/src/main/res")
IFS=: read -r -a aars < "$target/aars.txt" || true  # the file has no final newline
n=0
for aar in "${aars[@]}"; do
  n=$((n + 1))
  dir=$target/aar/$n
  unzip -q "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$target/classes"; fi
  done
  # the support library's res/ (android.support.*, android.arch.*) clashes with AndroidX's attrs:
  # left out, while its R classes are still made (they take AndroidX's same-named ids)
  case "$(package_of "$dir/AndroidManifest.xml")" in
    android.support.*|android.arch.*) ;;
    *) if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi ;;
  esac
  # an R class only for AARs whose code may use one (R.txt lists its symbols, its deps' included)
  if [ -s "$dir/R.txt" ]; then packages+=":$(package_of "$dir/AndroidManifest.xml")"; fi
done

aapt package -f -m --auto-add-overlay \
  -M "$manifest" \
  -I "$framework_res" \
  "${res_args[@]}" \
  -A "$assets" \
  -J "$gen" \
  --extra-packages "$packages" \
  -F "$apk"

config=$target/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$config")"
cat > "$config" <<PROPS
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$(package_of "$manifest")
PROPS
