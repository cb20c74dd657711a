#!/usr/bin/env bash
# Android resource step for a plain Maven build (run by exec-maven-plugin in generate-sources).
#   android-res.sh BASEDIR BUILD_DIR [EXTRA_PACKAGES]
# BASEDIR holds AndroidManifest.xml, res/ and (optionally) assets/. EXTRA_PACKAGES, if given
# (colon-separated), are more packages of the project's own that get a copy of its R.
# Expects the AARs copied by maven-dependency-plugin (copy-dependencies, useSubDirectoryPerScope)
# under BUILD_DIR/aar/<scope>/. It then
#   1. unpacks every AAR; classes.jar (+ libs/*.jar) of compile-scope AARs go into
#      BUILD_DIR/classes, of test-scope AARs (androidx.test:monitor) into BUILD_DIR/test-classes,
#   2. runs aapt over the project's res/ plus the AARs' res/ -> R.java (project package and
#      every AAR package that has resources) + BUILD_DIR/aapt/resources.ap_,
#   3. writes com/android/tools/test_config.properties for Robolectric into BUILD_DIR/test-classes.
set -euo pipefail

base=$(cd "$1" && pwd)
out=$2
mkdir -p "$out"
out=$(cd "$out" && pwd)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$base/AndroidManifest.xml
gen=$out/generated-sources/aapt
work=$out/aar-unpacked

rm -rf "$gen" "$work" "$out/aapt"
mkdir -p "$gen" "$work" "$out/aapt" "$out/classes" "$out/test-classes/com/android/tools"

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

res_dirs=()
if [ -d "$base/res" ]; then res_dirs+=(-S "$base/res"); fi   # own res first: it wins
extra_pkgs=()
if [ -n "${3:-}" ]; then extra_pkgs+=("$3"); fi

for scope_dir in "$out"/aar/*/; do
    scope=$(basename "$scope_dir")
    case $scope in
        test) dest=$out/test-classes ;;
        *)    dest=$out/classes ;;     # compile, provided, runtime, system
    esac
    for aar in "$scope_dir"*.aar; do
        [ -e "$aar" ] || continue
        d=$work/$scope/$(basename "$aar" .aar)
        mkdir -p "$d"
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dest"; fi
        done
        if [ "$scope" = test ]; then continue; fi   # test helpers: classes only, no resources
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res_dirs+=(-S "$d/res")
        fi
        if [ -s "$d/R.txt" ]; then               # library has resource symbols -> needs its R
            extra_pkgs+=("$(manifest_package "$d/AndroidManifest.xml")")
        fi
    done
done

args=(package -f -m --auto-add-overlay
      -M "$manifest" -I "$framework" "${res_dirs[@]}"
      -J "$gen" -F "$out/aapt/resources.ap_")
if [ -d "$base/assets" ]; then args+=(-A "$base/assets"); fi
if [ ${#extra_pkgs[@]} -gt 0 ]; then
    args+=(--extra-packages "$(IFS=:; echo "${extra_pkgs[*]}")")
fi
aapt "${args[@]}"

# The copies are consumed: copy-dependencies re-copies the current set on every build, so an AAR
# that was removed or upgraded in the pom cannot linger in target/aar (no stale resources).
rm -rf "$out/aar"

# Robolectric (binary resources mode) reads this from the test class path. 4.18.1 uses
# android_merged_manifest (targetSdk etc.), android_resource_apk (resources, assets and the binary
# manifest) and android_custom_package (resolves a relative <application android:name>);
# android_merged_resources/_assets are only read by older versions / legacy mode.
pkg=$(manifest_package "$manifest")
{
    echo "android_merged_manifest=$manifest"
    echo "android_resource_apk=$out/aapt/resources.ap_"
    echo "android_custom_package=$pkg"
    if [ -d "$base/res" ]; then echo "android_merged_resources=$base/res"; fi
    if [ -d "$base/assets" ]; then echo "android_merged_assets=$base/assets"; fi
} > "$out/test-classes/com/android/tools/test_config.properties"
