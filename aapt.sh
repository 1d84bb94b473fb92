#!/bin/bash
# Unzips every AAR the build resolved into target/aar/NAME, then compiles src/main/res with the
# AARs' resources through Debian's aapt: R classes for the app and each library package go to
# target/generated-sources/r, the packaged resources to target/resources.ap_.
set -euo pipefail
app_package="$1"
cd "$(dirname "$0")"
mkdir -p target/aar target/generated-sources/r
aars=$(tr ":" "\n" < target/aars.txt; echo; ls "$PWD"/target/extra-aars/*.aar)
res_args=()
packages=()
for aar in $aars
do
    name=$(basename "$aar" .aar)
    dir="target/aar/$name"
    if [ ! -d "$dir" ]
    then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        # aapt v1 rejects <id name="x"/> in values files.
        if [ -d "$dir/res" ]
        then
            find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]
    then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]
    then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res_args[@]}" \
    -m -J target/generated-sources/r \
    --custom-package "$app_package" --extra-packages "$extra" \
    -F target/resources.ap_
