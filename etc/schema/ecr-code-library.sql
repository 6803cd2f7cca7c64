-- ECR_CODE_LIBRARY (defined in ecr-pidr.sql) holds the code lists the 013 ID check (ValidateErrorsHandlerI0000401) looks up:
-- AreaCode, the administrative division codes (GB/T 2260: the province-level codes and those of the municipalities' districts,
-- the provincial capitals and the separately planned cities) that characters 3-8 of a unified social credit code must be, and
-- Nation, the ISO 3166-1 alpha-3 country codes a passport number must start with. Each list is named in codeNo and colName.
insert into ECR_CODE_LIBRARY (codeNo, colName, PBCODE) select 'AreaCode', 'AreaCode', V.C from (values
  ('110000'), ('120000'), ('130000'), ('140000'), ('150000'), ('210000'), ('220000'), ('230000'), ('310000'), ('320000'),
  ('330000'), ('340000'), ('350000'), ('360000'), ('370000'), ('410000'), ('420000'), ('430000'), ('440000'), ('450000'),
  ('460000'), ('500000'), ('510000'), ('520000'), ('530000'), ('540000'), ('610000'), ('620000'), ('630000'), ('640000'),
  ('650000'), ('710000'), ('810000'), ('820000'), ('110100'), ('120100'), ('130100'), ('140100'), ('150100'), ('210100'),
  ('210200'), ('220100'), ('230100'), ('310100'), ('320100'), ('330100'), ('330200'), ('340100'), ('350100'), ('350200'),
  ('360100'), ('370100'), ('370200'), ('410100'), ('420100'), ('430100'), ('440100'), ('440300'), ('450100'), ('460100'),
  ('500100'), ('510100'), ('520100'), ('530100'), ('540100'), ('610100'), ('620100'), ('630100'), ('640100'), ('650100')
) V (C) where not exists (select 1 from ECR_CODE_LIBRARY L where L.codeNo = 'AreaCode' and L.PBCODE = V.C);
insert into ECR_CODE_LIBRARY (codeNo, colName, PBCODE) select 'Nation', 'Nation', V.C from (values
  ('ABW'), ('AFG'), ('AGO'), ('AIA'), ('ALA'), ('ALB'), ('AND'), ('ARE'), ('ARG'), ('ARM'), ('ASM'), ('ATA'), ('ATF'), ('ATG'),
  ('AUS'), ('AUT'), ('AZE'), ('BDI'), ('BEL'), ('BEN'), ('BES'), ('BFA'), ('BGD'), ('BGR'), ('BHR'), ('BHS'), ('BIH'), ('BLM'),
  ('BLR'), ('BLZ'), ('BMU'), ('BOL'), ('BRA'), ('BRB'), ('BRN'), ('BTN'), ('BVT'), ('BWA'), ('CAF'), ('CAN'), ('CCK'), ('CHE'),
  ('CHL'), ('CHN'), ('CIV'), ('CMR'), ('COD'), ('COG'), ('COK'), ('COL'), ('COM'), ('CPV'), ('CRI'), ('CUB'), ('CUW'), ('CXR'),
  ('CYM'), ('CYP'), ('CZE'), ('DEU'), ('DJI'), ('DMA'), ('DNK'), ('DOM'), ('DZA'), ('ECU'), ('EGY'), ('ERI'), ('ESH'), ('ESP'),
  ('EST'), ('ETH'), ('FIN'), ('FJI'), ('FLK'), ('FRA'), ('FRO'), ('FSM'), ('GAB'), ('GBR'), ('GEO'), ('GGY'), ('GHA'), ('GIB'),
  ('GIN'), ('GLP'), ('GMB'), ('GNB'), ('GNQ'), ('GRC'), ('GRD'), ('GRL'), ('GTM'), ('GUF'), ('GUM'), ('GUY'), ('HKG'), ('HMD'),
  ('HND'), ('HRV'), ('HTI'), ('HUN'), ('IDN'), ('IMN'), ('IND'), ('IOT'), ('IRL'), ('IRN'), ('IRQ'), ('ISL'), ('ISR'), ('ITA'),
  ('JAM'), ('JEY'), ('JOR'), ('JPN'), ('KAZ'), ('KEN'), ('KGZ'), ('KHM'), ('KIR'), ('KNA'), ('KOR'), ('KWT'), ('LAO'), ('LBN'),
  ('LBR'), ('LBY'), ('LCA'), ('LIE'), ('LKA'), ('LSO'), ('LTU'), ('LUX'), ('LVA'), ('MAC'), ('MAF'), ('MAR'), ('MCO'), ('MDA'),
  ('MDG'), ('MDV'), ('MEX'), ('MHL'), ('MKD'), ('MLI'), ('MLT'), ('MMR'), ('MNE'), ('MNG'), ('MNP'), ('MOZ'), ('MRT'), ('MSR'),
  ('MTQ'), ('MUS'), ('MWI'), ('MYS'), ('MYT'), ('NAM'), ('NCL'), ('NER'), ('NFK'), ('NGA'), ('NIC'), ('NIU'), ('NLD'), ('NOR'),
  ('NPL'), ('NRU'), ('NZL'), ('OMN'), ('PAK'), ('PAN'), ('PCN'), ('PER'), ('PHL'), ('PLW'), ('PNG'), ('POL'), ('PRI'), ('PRK'),
  ('PRT'), ('PRY'), ('PSE'), ('PYF'), ('QAT'), ('REU'), ('ROU'), ('RUS'), ('RWA'), ('SAU'), ('SDN'), ('SEN'), ('SGP'), ('SGS'),
  ('SHN'), ('SJM'), ('SLB'), ('SLE'), ('SLV'), ('SMR'), ('SOM'), ('SPM'), ('SRB'), ('SSD'), ('STP'), ('SUR'), ('SVK'), ('SVN'),
  ('SWE'), ('SWZ'), ('SXM'), ('SYC'), ('SYR'), ('TCA'), ('TCD'), ('TGO'), ('THA'), ('TJK'), ('TKL'), ('TKM'), ('TLS'), ('TON'),
  ('TTO'), ('TUN'), ('TUR'), ('TUV'), ('TWN'), ('TZA'), ('UGA'), ('UKR'), ('UMI'), ('URY'), ('USA'), ('UZB'), ('VAT'), ('VCT'),
  ('VEN'), ('VGB'), ('VIR'), ('VNM'), ('VUT'), ('WLF'), ('WSM'), ('YEM'), ('ZAF'), ('ZMB'), ('ZWE')
) V (C) where not exists (select 1 from ECR_CODE_LIBRARY L where L.colName = 'Nation' and L.PBCODE = V.C);
-- 021's ID check (PIDR ValidateErrorsHandlerI0000401) reads the same Nation list from PIDR_CODE_LIBRARY.
insert into PIDR_CODE_LIBRARY (colName, PBCODE) select E.colName, E.PBCODE from ECR_CODE_LIBRARY E
  where E.colName = 'Nation' and not exists (select 1 from PIDR_CODE_LIBRARY P where P.colName = 'Nation' and P.PBCODE = E.PBCODE);
