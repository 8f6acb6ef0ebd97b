#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied under target/aars, puts their classes on
# the class paths (main AARs into target/classes, test AARs into target/test-classes), makes R
# with aapt from the app's and the AARs' resources, and tells Robolectric where they are.
set -euo pipefail
T=target
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
for aar in $(find $T/aars -name '*.aar'); do
    dir=$(dirname $aar)/$(basename $aar .aar)
    rm -rf $dir && unzip -qo $aar -d $dir
    case $aar in $T/aars/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
    for jar in $dir/classes.jar $dir/libs/*.jar; do
        if [ -f $jar ]; then unzip -qo $jar -x 'META-INF/*' -d $out || [ $? = 11 ]; fi   # 11: nothing but META-INF
    done
done
res="" pkgs=""
for manifest in $(find $T/aars/main -name AndroidManifest.xml); do
    dir=$(dirname $manifest)
    if [ -d $dir/res ]; then res="$res -S $dir/res"; fi
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $manifest)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
    --extra-packages ${pkgs#:} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.rallator.liteusingfortwitter
PROPS
