-- Seed station database: built into stations.db by DataBaseHelper on first use.
CREATE TABLE Stations (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc_id, AID, STATION_NAME, Sname, Code, State, Lat REAL, Lon REAL, Forecast, Temp DEFAULT '', AppTemp, DewPoint, Humidity, DeltaT, WindDir, Speed, Gust, SpeedKts, GustKts, Pressure, Rain, Low, High, Timestamp, Updated, forecast_date, issue_date, min_0, min_1, min_2, min_3, min_4, min_5, min_6, min_7, max_0, max_1, max_2, max_3, max_4, max_5, max_6, max_7, forecast_0, forecast_1, forecast_2, forecast_3, forecast_4, forecast_5, forecast_6, forecast_7);
CREATE TABLE widgets (_id INTEGER PRIMARY KEY NOT NULL ,widgetid INTEGER,loc_id INTEGER,updated INTEGER,size VARCHAR,textcolour INTEGER,background INTEGER,sb_temp INTEGER,sb_colour INTEGER,interval INTEGER, show_name INTEGER);
CREATE TABLE Settings (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, loc_id, Setting, Value, Value1, Value2, Value3, Value4, Value5);
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (1, '66062', '94768', 'SYDNEY (OBSERVATORY HILL)', 'SYDNEY', 'SYDO', 'NSW', -33.8607, 151.2050, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (2, '66037', '94767', 'SYDNEY AIRPORT AMO', 'SYDNEY AIRPORT', 'SYDA', 'NSW', -33.9465, 151.1731, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (3, '67105', '94753', 'RICHMOND RAAF', 'RICHMOND', 'RICH', 'NSW', -33.6004, 150.7761, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (4, '61055', '94774', 'NEWCASTLE NOBBYS SIGNAL STATION AWS', 'NEWCASTLE', 'NEWC', 'NSW', -32.9185, 151.7985, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (5, '68241', '94749', 'WOLLONGONG AIRPORT', 'WOLLONGONG AIRPORT', 'WOLL', 'NSW', -34.5638, 150.7900, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (6, '70351', '94926', 'CANBERRA AIRPORT', 'CANBERRA', 'CANB', 'NSW', -35.3088, 149.2004, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (7, '86338', '95936', 'MELBOURNE (OLYMPIC PARK)', 'MELBOURNE', 'MELB', 'VIC', -37.8255, 144.9816, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (8, '86282', '94866', 'MELBOURNE AIRPORT', 'MELBOURNE AIRPORT', 'MELA', 'VIC', -37.6655, 144.8321, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (9, '87184', '94857', 'GEELONG AIRPORT', 'GEELONG', 'GEEL', 'VIC', -38.1737, 144.3765, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (10, '85072', '94907', 'EAST SALE AIRPORT', 'EAST SALE', 'ESAL', 'VIC', -38.1156, 147.1322, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (11, '89002', '94852', 'BALLARAT AERODROME', 'BALLARAT', 'BALL', 'VIC', -37.5127, 143.7911, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (12, '40913', '94576', 'BRISBANE', 'BRISBANE', 'BRIS', 'QLD', -27.4808, 153.0389, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (13, '40842', '94578', 'BRISBANE AERO', 'BRISBANE AIRPORT', 'BRIA', 'QLD', -27.3917, 153.1292, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (14, '41529', '95551', 'TOOWOOMBA AIRPORT', 'TOOWOOMBA', 'TOOW', 'QLD', -27.5425, 151.9134, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (15, '40861', '94569', 'SUNSHINE COAST AIRPORT', 'SUNSHINE COAST', 'SUNC', 'QLD', -26.6006, 153.0903, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (16, '31011', '94287', 'CAIRNS AERO', 'CAIRNS', 'CAIR', 'QLD', -16.8736, 145.7458, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (17, '32040', '94294', 'TOWNSVILLE AERO', 'TOWNSVILLE', 'TOWN', 'QLD', -19.2483, 146.7661, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (18, '23090', '94675', 'KENT TOWN', 'KENT TOWN', 'KENT', 'SA', -34.9211, 138.6216, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (19, '23034', '94672', 'ADELAIDE AIRPORT', 'ADELAIDE AIRPORT', 'ADEA', 'SA', -34.9524, 138.5196, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (20, '26021', '94821', 'MOUNT GAMBIER AERO', 'MOUNT GAMBIER', 'MTGA', 'SA', -37.7473, 140.7739, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (21, '94029', '94970', 'HOBART (ELLERSLIE ROAD)', 'HOBART', 'HOBA', 'TAS', -42.8897, 147.3278, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (22, '91311', '94968', 'LAUNCESTON (TI TREE BEND)', 'LAUNCESTON', 'LAUN', 'TAS', -41.4194, 147.1219, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (23, '91126', '94962', 'DEVONPORT AIRPORT', 'DEVONPORT', 'DEVO', 'TAS', -41.1700, 146.4300, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (24, '14015', '94120', 'DARWIN AIRPORT', 'DARWIN', 'DARW', 'NT', -12.4239, 130.8925, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (25, '15590', '94326', 'ALICE SPRINGS AIRPORT', 'ALICE SPRINGS', 'ALIC', 'NT', -23.7951, 133.8890, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (26, '9225', '94608', 'PERTH METRO', 'PERTH', 'PERT', 'WA', -31.9192, 115.8728, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (27, '9021', '94610', 'PERTH AIRPORT', 'PERTH AIRPORT', 'PERA', 'WA', -31.9275, 115.9764, 'N');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (28, '9789', '94638', 'ESPERANCE', 'ESPERANCE', 'ESPE', 'WA', -33.8300, 121.8925, 'Y');
INSERT INTO Stations (_id, loc_id, AID, STATION_NAME, Sname, Code, State, Lat, Lon, Forecast) VALUES (29, '3003', '94203', 'BROOME AIRPORT', 'BROOME', 'BROO', 'WA', -17.9475, 122.2353, 'Y');

-- UV index cache, as Common.runVersionUpgradeWork creates it: widgets read it before the app has run an upgrade.
CREATE TABLE IF NOT EXISTS UVindex (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, BOM, WMO, Location, UVvalue, UVinfo, UVdate);
