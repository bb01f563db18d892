#!/bin/bash
# Android build step that Maven runs at generate-sources: unpacks the AARs that
# dependency:copy-dependencies put in <out>/aar (their classes.jar into <out>/classes, for
# javac and Robolectric), then makes R.java for the app and the libraries and the resource
# APK with Debian's aapt, and writes the test_config.properties through which Robolectric
# finds them.  Usage: aapt.sh <basedir> <build directory>
set -e
base=$1; out=$2
res=""; extra=""
mkdir -p "$out/classes"
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
  if [ -s "$d/R.txt" ]; then
    extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
gen="$out/aapt-gen"
rm -rf "$gen" "$out/generated-sources/r"; mkdir -p "$gen" "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "${extra#:}"
# aapt also writes Manifest.java; the app's own Manifest.java stays, so only R.java goes on.
(cd "$gen" && find . -name R.java -exec cp --parents {} "$out/generated-sources/r" \;)
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.prinoto.ehrapp.plus
PROPS
