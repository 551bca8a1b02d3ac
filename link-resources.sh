#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks the AARs that copy-dependencies put in
# target/aar, puts their classes in target/classes, and links src/main/res with every AAR's res/
# through Debian's aapt into target/resources.ap_ and R classes for the app and each AAR package.
set -euo pipefail
cd "$(dirname "$0")/target"
res=(-S ../src/main/res) packages=()
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ ! -f "$dir/classes.jar" ] || unzip -qo "$dir/classes.jar" -d classes -x 'META-INF/*'
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # Debian's aapt wants <item type="id"> where some AARs write <id>.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf r && mkdir r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F resources.ap_ -J r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
javac -nowarn -d classes $(find r -name R.java)
