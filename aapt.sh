#!/usr/bin/env bash
# Does for the build what a Gradle Android build would: unpacks each AAR, merges its classes into
# the app's classes, and runs Debian's aapt over the app's and the AARs' resources to make the
# resource apk that Robolectric loads and the R classes that library code reads. The app's own R
# stays the R.java in src/main/java.
# Usage: aapt.sh AAR_DIR CLASSES_DIR R_DIR APK
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4
app=com.dalreto.tools.camera.dbzscouter
res=(-S src/main/res)
pkgs=()
mkdir -p "$classes"
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
  done
  if [ -d "$dir/res" ]; then
    # Newer AARs spell an id as <id name="x"/>, which aapt 1 predates; it reads the same id as
    # <item type="id" name="x"/>.
    find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf "$rdir" && mkdir -p "$rdir"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -A src/main/assets "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$apk" --extra-packages "$extra"
rm -rf "$rdir/${app//.//}"
