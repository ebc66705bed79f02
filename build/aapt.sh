#!/usr/bin/env bash
# Android part of the Maven build (run by maven-antrun at generate-sources, from the project root):
#  1. unpacks each AAR that copy-dependencies put into target/aar into its own folder,
#  2. puts its classes.jar and libs/*.jar classes into target/classes,
#  3. runs Debian's aapt: R for the app and for every AAR package (target/generated-sources/r)
#     and the resource table Robolectric loads (target/resources.ap_).
set -euo pipefail

root=$(pwd)
target="$root/target"
framework=/usr/share/android-framework-res/framework-res.apk
aapt_bin=$(command -v aapt || true)
if [ -z "$aapt_bin" ] || [ ! -f "$framework" ]; then
    echo "aapt.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
    exit 1
fi

mkdir -p "$target/classes" "$target/generated-sources/r" "$target/aar"

res_args=()
packages=()
for name in main stubs; do
    case $name in
        main)  dir="$root/src/main/res" ;;
        stubs) dir="$root/stubs/res" ;;
    esac
    if [ -d "$dir" ]; then res_args+=(-S "$dir"); fi
done

shopt -s nullglob
for aar in "$target"/aar/*.aar; do
    dir="${aar%.aar}"
    # unpack once per AAR (again when the AAR is newer than its folder)
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (cd "$target/classes" && jar xf "$jar"); fi
        done
        touch "$dir/.unpacked"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        if [ -n "$pkg" ]; then packages+=("$pkg"); fi
    fi
done
# the jars' own manifests are no part of the app's classes
rm -f "$target/classes/META-INF/MANIFEST.MF"

asset_args=()
if [ -d "$root/src/main/assets" ]; then asset_args+=(-A "$root/src/main/assets"); fi
extra_args=()
if [ ${#packages[@]} -gt 0 ]; then
    extra_args+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi

"$aapt_bin" package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${asset_args[@]}" \
    -I "$framework" \
    "${extra_args[@]}" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
