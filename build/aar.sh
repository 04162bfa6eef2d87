#!/usr/bin/env bash
# Run by Maven in generate-sources. Unpacks each AAR that Maven copied to target/aar: its
# classes.jar into target/classes, its res into target/aar-res. Then Debian's aapt makes R for
# the app and for each library with resources, and packs the resources into target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/aar-res target/generated-sources/r
mkdir -p target/classes target/aar-res target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
    name=$(basename "$aar" .aar)
    unzip -p "$aar" classes.jar > target/aar-res/classes.jar
    unzip -qo target/aar-res/classes.jar -d target/classes
    if unzip -qo "$aar" 'res/*' -d "target/aar-res/$name" 2>/dev/null; then
        res+=(-S "target/aar-res/$name/res")
        packages+=("$(unzip -p "$aar" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2)")
    fi
done
rm target/aar-res/classes.jar
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J target/generated-sources/r -F target/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
