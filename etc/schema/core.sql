-- Platform tables read by the stand-ins (users, organisations, roles, code tables).
create table if not exists CODE_LIBRARY (CodeNo varchar(64), ItemNo varchar(64), ItemName varchar(400), SortNo varchar(32), IsInUse varchar(10), ItemDescribe varchar(2000), ItemAttribute varchar(2000), RelativeCode varchar(2000), Attribute1 varchar(400), Attribute2 varchar(400), Attribute3 varchar(400), Attribute4 varchar(400), Attribute5 varchar(400), Attribute6 varchar(400), Attribute7 varchar(400), Attribute8 varchar(400), BankNo varchar(32), Remark varchar(400)
, INPUTORG varchar(400)
, INPUTUSER varchar(400)
, INPUTTIME varchar(400)
, UPDATEUSER varchar(400)
, UPDATETIME varchar(400)
, MARKINDEX decimal(24,6)
, FACEANDPLANSIGN varchar(400)
, INPUTDATE varchar(400)
, primary key (CodeNo, ItemNo));
-- Sequences drawn by DBFunction.getSerialNo (one per first letter of the table name).
create sequence if not exists SEQ_A; create sequence if not exists SEQ_B; create sequence if not exists SEQ_C; create sequence if not exists SEQ_D; create sequence if not exists SEQ_E; create sequence if not exists SEQ_F; create sequence if not exists SEQ_G; create sequence if not exists SEQ_H; create sequence if not exists SEQ_I; create sequence if not exists SEQ_J; create sequence if not exists SEQ_K; create sequence if not exists SEQ_L; create sequence if not exists SEQ_M; create sequence if not exists SEQ_N; create sequence if not exists SEQ_O; create sequence if not exists SEQ_P; create sequence if not exists SEQ_Q; create sequence if not exists SEQ_R; create sequence if not exists SEQ_S; create sequence if not exists SEQ_T; create sequence if not exists SEQ_U; create sequence if not exists SEQ_V; create sequence if not exists SEQ_W; create sequence if not exists SEQ_X; create sequence if not exists SEQ_Y; create sequence if not exists SEQ_Z; create sequence if not exists SEQ_COMM; 
