#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aar/{main,test}, puts their classes on the class paths, builds the R classes and the
# resource APK (AAR resources and pdfbox-android's assets) that Robolectric loads.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/aar/assets $T/generated-sources/aapt
mkdir -p $T/classes $T/test-classes/com/android/tools $T/aar/assets $T/generated-sources/aapt
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    name=$(basename "$aar" .aar)
    [ $scope = test ] && [ -e $T/aar/main/$name.aar ] && continue
    mkdir -p $T/aar/x/$name && unzip -qo "$aar" -d $T/aar/x/$name
    for jar in $T/aar/x/$name/classes.jar $T/aar/x/$name/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $out
    done
    [ -d $T/aar/x/$name/assets ] && cp -r $T/aar/x/$name/assets/. $T/aar/assets/
  done
done
# aapt 1 rejects <id name=".."/> in values and the API 31 attribute android:lStar.
for v in $T/aar/x/*/res/values/values.xml; do
  sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\/>/d' "$v"
done
# The APK that Robolectric loads carries the test manifest (the library's provider and the Activity
# that the tests start); the R classes are the same for either manifest.
packages=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/x/*/AndroidManifest.xml | sort -u | paste -sd:)
res=()
for r in $T/aar/x/*/res; do res+=(-S "$r"); done
aapt package -f -m --auto-add-overlay -M src/test/AndroidManifest.xml -I $FW \
  -J $T/generated-sources/aapt -F $T/resources.ap_ --extra-packages "$packages" \
  -S src/main/res "${res[@]}" -A $T/aar/assets
javac -nowarn -d $T/classes $(find $T/generated-sources/aapt -name R.java)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/test/AndroidManifest.xml
android_custom_package=com.dradenor.pagepilot
PROPS
