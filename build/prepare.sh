#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the project root. It
#  1. copies src/main/java to target/src, less the files on build/excluded-files.txt, and the library
#     stand-ins of stubs/java;
#  2. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go into
#     target/aar-classes, copied into a fresh target/classes each build (so they are on every class
#     path), their res/ are linked below;
#  3. links src/main/res with every AAR's res/ by Debian's aapt v1: R.java for the app and for each
#     package that holds resources, and target/resources.ap_ for Robolectric.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
T=target

# 1. sources
rm -rf $T/src
mkdir -p $T/src
sed -e 's/#.*//' -e 's/[[:space:]].*//' build/excluded-files.txt | grep -v '^$' | sort -u > $T/excluded.lst
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) \
    | comm -23 - $T/excluded.lst > $T/included.lst
(cd src/main/java && tar cf - -T ../../../$T/included.lst) | (cd $T/src && tar xf -)
cp -r stubs/java/. $T/src/

# 2. AARs (unpacked again whenever the set of AARs changes)
ls $T/aars > $T/aars.lst
cmp -s $T/aars.lst $T/aar-classes.lst || rm -rf $T/aar $T/aar-classes
mkdir -p $T/aar $T/aar-classes
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    if [ ! -f "$dir/.unpacked" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        # aapt v1 cannot read these newer forms
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's|<id name="([^"]+)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="(android:[^"]+)"|<attr name="\1"|g' \
                -e 's|<attr name="(android:[^"]+)" format="[^"]*"|<attr name="\1"|g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's|"@id/|"@+id/|g' {} +
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $T/aar-classes
        done
        touch "$dir/.unpacked"
    fi
done
cp $T/aars.lst $T/aar-classes.lst
# a fresh output folder: no classes of a file that has since gone onto the list
rm -rf $T/kotlin-classes $T/classes
cp -r $T/aar-classes $T/classes

# 3. resources
RES_ARGS=(-S src/main/res)
PKGS=com.norranex:com.solrafen.draw:com.solrafen.norranex.chips:com.solrafen.norranex.scanner
for dir in $T/aar/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PKGS=$PKGS:$pkg
    fi
done
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf $T/generated-sources/r
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    "${RES_ARGS[@]}" "${ASSETS[@]}" --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_
