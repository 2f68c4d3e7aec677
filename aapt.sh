#!/bin/sh
# Unpacks the AAR dependencies, then builds R.java and the resource package with Debian's aapt.
set -e
T=target
rm -rf $T/aar; S=''; P=''
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar); mkdir -p $d; unzip -q -o $a -d $d
  if [ -d $d/res ]; then
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values/*.xml 2>/dev/null || true
    S="$S -S $d/res"
  fi
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay --non-constant-id -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res $S -A src/main/assets --extra-packages alib.word:lib.page.core$P \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
