#!/usr/bin/perl
# Writes the small test databases GeoLite2-City.mmdb, GeoLite2-Country.mmdb and GeoLite2-ASN.mmdb
# beside this script, from a few made-up networks (documentation ranges and loopback).
# Needs Debian's libmaxmind-db-writer-perl. Run: perl stubs/maxmind/make-test-dbs.pl
use strict;
use warnings;
use File::Basename qw(dirname);
use MaxMind::DB::Writer::Tree;

my %types = (
    continent => 'map', country => 'map', registered_country => 'map', represented_country => 'map',
    city => 'map', location => 'map', postal => 'map', names => 'map',
    code => 'utf8_string', iso_code => 'utf8_string', en => 'utf8_string', type => 'utf8_string',
    time_zone => 'utf8_string', geoname_id => 'uint32', is_in_european_union => 'boolean',
    latitude => 'double', longitude => 'double', accuracy_radius => 'uint16', metro_code => 'uint16',
    autonomous_system_number => 'uint32', autonomous_system_organization => 'utf8_string',
);

sub country {
    my ($iso, $name, $id, $eu) = @_;
    return { iso_code => $iso, names => { en => $name }, geoname_id => $id,
        ($eu ? (is_in_european_union => 1) : ()) };
}

# network => [continent code, continent name, continent id, country, city, id, lat, lon, radius, zone, postal, asn, org]
my @networks = (
    [ '198.51.100.0/24', 'EU', 'Europe', 9001, country('DE', 'Germany', 9101, 1), 'Testberg', 9201,
        52.5, 13.4, 20, 'Europe/Berlin', '10115', 64501, 'Example Net Berlin' ],
    [ '203.0.113.0/24', 'NA', 'North America', 9002, country('US', 'United States', 9102, 0), 'Sampleton',
        9202, 39.8, -89.6, 50, 'America/Chicago', '62701', 64502, 'Example Net Sampleton' ],
    [ '2001:db8::/32', 'OC', 'Oceania', 9003, country('AU', 'Australia', 9103, 0), 'Demoville', 9203,
        -33.9, 151.2, 100, 'Australia/Sydney', '2000', 64503, 'Example Net Demoville' ],
    [ '127.0.0.0/8', 'EU', 'Europe', 9001, country('CH', 'Switzerland', 9104, 0), 'Loopback', 9204,
        47.4, 8.5, 5, 'Europe/Zurich', '8000', 64504, 'Example Net Loopback' ],
    [ '::1/128', 'EU', 'Europe', 9001, country('CH', 'Switzerland', 9104, 0), 'Loopback', 9204,
        47.4, 8.5, 5, 'Europe/Zurich', '8000', 64504, 'Example Net Loopback' ],
);

for my $edition (qw(City Country ASN)) {
    my $tree = MaxMind::DB::Writer::Tree->new(
        ip_version               => 6,
        record_size              => 28,
        database_type            => "GeoLite2-$edition",
        languages                => ['en'],
        description              => { en => "Test GeoLite2-$edition database with made-up data" },
        remove_reserved_networks => 0,
        map_key_type_callback    => sub { $types{ $_[0] } },
    );
    for my $n (@networks) {
        my ($network, $code, $continent, $continent_id, $country, $city, $city_id, $lat, $lon, $radius,
            $zone, $postal, $asn, $org) = @$n;
        my %record;
        if ($edition eq 'ASN') {
            %record = (autonomous_system_number => $asn, autonomous_system_organization => $org);
        } else {
            %record = (
                continent => { code => $code, names => { en => $continent }, geoname_id => $continent_id },
                country => $country,
                registered_country => $country,
            );
            # one network is registered to another country and represents it, e.g. a military base
            if ($code eq 'NA') {
                $record{registered_country} = country('GB', 'United Kingdom', 9105, 0);
                $record{represented_country} = { %{ country('GB', 'United Kingdom', 9105, 0) }, type => 'military' };
            }
        }
        if ($edition eq 'City') {
            $record{city} = { names => { en => $city }, geoname_id => $city_id };
            $record{location} = { latitude => $lat, longitude => $lon, accuracy_radius => $radius,
                time_zone => $zone, ($code eq 'NA' ? (metro_code => 648) : ()) };
            $record{postal} = { code => $postal };
        }
        $tree->insert_network($network, \%record);
    }
    my $file = dirname(__FILE__) . "/GeoLite2-$edition.mmdb";
    open my $fh, '>:raw', $file or die "Cannot write $file: $!";
    $tree->write_tree($fh);
    close $fh;
    print "Wrote $file\n";
}
